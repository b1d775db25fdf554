package com.cms.projects;

import com.cms.AppTestBase;
import com.cms.framework.C_9999_51_Home;

import org.json.JSONObject;

import stub.TestRecords;

/** Helpers of the project and document tests: records of other modules, and their menu. */
public abstract class ProjectsTestBase extends AppTestBase {

    /** A project in this state, as the projects module keeps it (its name is its code); returns its id. */
    protected static String project(String code, String status) throws Exception {
        return TestRecords.put(server, "ABC", "projects", "prj_id", "PRJ", new JSONObject().put("prj_code", code)
                .put("prj_name", code).put("prj_status", status).put("prj_pl_st_date", "").put("prj_remark", ""));
    }

    /** An approved party of a type (CL, SU, VE, EM, SC), as the masters module keeps it; returns its id. */
    protected static String party(String type, String name) throws Exception {
        return TestRecords.put(server, "ABC", "parties", "par_id", "PAR", new JSONObject().put("par_type", type)
                .put("par_dname", name).put("par_code", name).put("par_status", "Approved"));
    }

    /** Opens a menu leaf under "Projects and Documents" from a fresh login. */
    protected static C_9999_51_Home open(String leaf) {
        C_9999_51_Home home = loginAdmin();
        openMenu(home, "Projects and Documents", leaf);
        return home;
    }
}
