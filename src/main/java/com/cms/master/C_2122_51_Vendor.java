package com.cms.master;

/** The Vendor form: the party form with par_type "VE". */
public class C_2122_51_Vendor extends C_2120_51_Party {

	@Override
	protected String getParType() {
		return "VE";
	}

	@Override
	protected String getTitleName() {
		return "Vendor";
	}
}
