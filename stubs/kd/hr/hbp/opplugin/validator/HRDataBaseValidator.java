/*
 * Stand-in for the host platform's base of data validators.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {
}
