package com.cms.master;

/** The Supplier form: the party form with par_type "SU". */
public class C_2121_51_Supplier extends C_2120_51_Party {

	@Override
	protected String getParType() {
		return "SU";
	}

	@Override
	protected String getTitleName() {
		return "Supplier";
	}
}
