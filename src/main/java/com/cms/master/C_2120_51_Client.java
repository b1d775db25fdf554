package com.cms.master;

/** The Client form: the party form with par_type "CL". */
public class C_2120_51_Client extends C_2120_51_Party {

	@Override
	protected String getParType() {
		return "CL";
	}

	@Override
	protected String getTitleName() {
		return "Client";
	}
}
