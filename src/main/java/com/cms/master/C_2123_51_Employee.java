package com.cms.master;

/** The Employee form: the party form with par_type "EM". */
public class C_2123_51_Employee extends C_2120_51_Party {

	@Override
	protected String getParType() {
		return "EM";
	}

	@Override
	protected String getTitleName() {
		return "Employee";
	}
}
