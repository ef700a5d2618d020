/*
 * Stand-in for the host platform's base of op plug-ins: the platform calls onAddValidators, runs
 * the validators, then calls beginOperationTransaction.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class HRDataBaseOp {
	private final OperateOption option = new OperateOption();

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public OperateOption getOption() {
		return option;
	}
}
