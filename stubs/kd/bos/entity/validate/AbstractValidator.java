/*
 * Stand-in for the host platform's AbstractValidator: the platform hands in the entity, the
 * operation key and the rows, runs validate() and reads the messages kept.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
	protected ExtendedDataEntity[] dataEntities;
	private String entityKey;
	private String operateKey;
	private final List<String> errorMessages = new ArrayList<>();

	public abstract void validate();

	/** Platform side: hands in what validate() reads. */
	public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities) {
		this.entityKey = entityKey;
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		errorMessages.add(message);
	}

	/** Platform side: the messages that validate() added. */
	public List<String> getErrorMessages() {
		return errorMessages;
	}
}
