package com.cms.master;

/** The Sub. Contracter form: the party form with par_type "SC". */
public class C_2124_51_Sub_Contracter extends C_2120_51_Party {

	@Override
	protected String getParType() {
		return "SC";
	}

	@Override
	protected String getTitleName() {
		return "Sub. Contracter";
	}
}
