/*
 * Resolves a six-character service id to the screen class that should be opened for it, using one
 * string switch with no shared state. The caller receives a Class object rather than an instance,
 * so creating and showing the screen is left to whoever calls getServiceClass. Most ids are the
 * class's four-digit number followed by its two-digit suffix: for example "212062" gives
 * C_2120_62_Client. Even so, the switch is the only place that records the mapping. An id not
 * listed in any case yields the default page, so every non-null id gets a class back.
 */
package com.cms.framework;

import com.cms.accounting.C_3003_62_Journal;
import com.cms.accounting.C_3003_63_Journal;
import com.cms.accounting.C_3005_62_Payment;
import com.cms.accounting.C_3005_63_Payment;
import com.cms.accounting.C_3006_62_Invoice_Generation;
import com.cms.accounting.C_3006_63_Invoice_Generation;
import com.cms.documents.C_7000_62_Document_Upload;
import com.cms.documents.C_7000_63_Document_Upload;
import com.cms.documents.C_7000_98_Document_View;
import com.cms.loan.C_4070_62_Loan_Creation;
import com.cms.loan.C_4070_63_Loan_Creation;
import com.cms.loan.C_4072_62_Disbursement;
import com.cms.loan.C_4074_62_Loan_Closure;
import com.cms.loan.C_4074_63_Loan_Closure;
import com.cms.loan_transaction.C_4073_62_Loan_Collection;
import com.cms.loan_transaction.C_4073_63_Loan_Collection;
import com.cms.master.C_2120_62_Client;
import com.cms.master.C_2120_63_Client;
import com.cms.master.C_2121_62_Supplier;
import com.cms.master.C_2121_63_Supplier;
import com.cms.master.C_2122_62_Vendor;
import com.cms.master.C_2122_63_Vendor;
import com.cms.master.C_2123_62_Employee;
import com.cms.master.C_2123_63_Employee;
import com.cms.master.C_2124_62_Sub_Contracter;
import com.cms.master.C_2124_63_Sub_Contracter;
import com.cms.master.C_4050_62_Area;
import com.cms.master.C_4050_63_Area;
import com.cms.product.C_4060_62_Loan_Product;
import com.cms.product.C_4060_63_Loan_Product;
import com.cms.progress_ud.C_2500_62_Daily_Status_List;
import com.cms.progress_ud.C_2500_63_Daily_Stat_Approve;
import com.cms.progress_ud.C_2500_98_DS_Tracker;
import com.cms.projects.C_4000_62_Projects;
import com.cms.projects.C_4000_63_Projects;
import com.cms.super_admin.C_2020_62_Sub_Management;
import com.cms.super_admin.C_2020_63_Sub_Management;
import com.cms.user_admin.C_2009_54_Company_Management;
import com.cms.user_admin.C_2010_62_User_Management;
import com.cms.user_admin.C_2010_63_User_Management;
import com.cms.user_admin.C_2030_62_Branch_Management;
import com.cms.user_admin.C_2030_63_Branch_Management;
import com.cms.user_admin.C_2040_62_Profile_Management;
import com.cms.user_admin.C_2040_63_Profile_Management;

/**
 * Holds no fields, so any instance gives the same answer and calls need no particular order.
 */
public class C_9999_59_Service_Classes {
    // Maps a service id to the screen class that handles it; unknown ids fall back to the default page.
    public Class getServiceClass(String logid){
        // The null start value never reaches the return, because every case and the default assign
        // a class before breaking.
        Class callingclass=null;

        // Matching is exact and case-sensitive on the whole string, so "212062 " with a trailing
        // space, or "0212062", falls to the default page. A null id throws NullPointerException
        // here, since a Java string switch dereferences its argument.
        switch (logid){
            case "200050":
                // This id does not repeat the class number, so the mapping cannot be derived from
                // the class name.
                callingclass= C_9999_53_Logout.class;
                break;
            case "250062":
                // The 62 and 63 ids of one class number map to two separate classes, as in every
                // such pair below.
                callingclass= C_2500_62_Daily_Status_List.class;
                break;
            case "250063":
                callingclass= C_2500_63_Daily_Stat_Approve.class;
                break;
            case "212062":
                callingclass= C_2120_62_Client.class;
                break;
            case "212063":
                callingclass=C_2120_63_Client.class ;
                break;
            case "212162":
                callingclass=C_2121_62_Supplier.class ;
                break;
            case "212163":
                callingclass=C_2121_63_Supplier.class ;
                break;
            case "212262":
                callingclass=C_2122_62_Vendor.class ;
                break;
            case "212263":
                callingclass=C_2122_63_Vendor.class ;
                break;
            case "212462":
                callingclass=C_2124_62_Sub_Contracter.class ;
                break;
            case "212463":
                callingclass=C_2124_63_Sub_Contracter.class ;
                break;
            case "212362":
                callingclass=C_2123_62_Employee.class ;
                break;
            case "212363":
                callingclass=C_2123_63_Employee.class ;
                break;
            case "204062":
                callingclass=C_2040_62_Profile_Management.class ;
                break;
            case "204063":
                callingclass=C_2040_63_Profile_Management.class ;
                break;
            case "201062":
                callingclass=C_2010_62_User_Management.class ;
                break;
            case "201063":
                callingclass=C_2010_63_User_Management.class ;
                break;

            case "203062":
                callingclass=C_2030_62_Branch_Management.class ;
                break;
            case "203063":
                callingclass=C_2030_63_Branch_Management.class ;
                break;
            // Case order has no effect in a switch; here the 63 id is simply listed before the 62
            // id of the same journal number.
            case "300363":
                callingclass=C_3003_63_Journal.class ;
                break;
            case "300362":
                callingclass=C_3003_62_Journal.class ;
                break;
            case "300562":
                callingclass=C_3005_62_Payment.class;
                break;
            case "300563":
                callingclass=C_3005_63_Payment.class;
                break;
            // Here the id ends in 97 while the class suffix is 98, a mapping that only this table
            // records.
            case "250097":
                callingclass = C_2500_98_DS_Tracker.class;
                break;
            // This id carries a 54 suffix and has no 62 or 63 sibling in the table.
            case "200954":
                callingclass=C_2009_54_Company_Management.class;
                break;
            case "202062":
                callingclass=C_2020_62_Sub_Management.class ;
                break;
            case "202063":
                callingclass=C_2020_63_Sub_Management.class ;
                break;

            case "300662":
                callingclass=C_3006_62_Invoice_Generation.class ;
                break;

            case "300663":
                callingclass=C_3006_63_Invoice_Generation.class ;
                break;
            case "700062":
                callingclass=C_7000_62_Document_Upload.class ;
                break;

            case "700063":
                callingclass=C_7000_63_Document_Upload.class ;
                break;
            // This is a third id for the 7000 number, next to 700062 and 700063, and each of the
            // three opens a separate class.
            case "700098":
                callingclass=C_7000_98_Document_View.class ;
                break;

            case "407062":
                callingclass=C_4070_62_Loan_Creation.class ;
                break;

            case "407063":
                callingclass=C_4070_63_Loan_Creation.class ;
                break;
            // Only the 62 id exists for disbursement, so "407263" gets the default page.
            case "407262":
                callingclass=C_4072_62_Disbursement.class ;
                break;
            case "407462":
                callingclass=C_4074_62_Loan_Closure.class ;
                break;
            case "407463":
                callingclass=C_4074_63_Loan_Closure.class ;
                break;
            case "407362":
                callingclass=C_4073_62_Loan_Collection.class ;
                break;
            case "407363":
                callingclass=C_4073_63_Loan_Collection.class ;
                break;
            case "406062":
                callingclass=C_4060_62_Loan_Product.class ;
                break;
            case "406063":
                callingclass=C_4060_63_Loan_Product.class ;
                break;
            case "405062":
                callingclass=C_4050_62_Area.class ;
                break;
            case "405063":
                callingclass=C_4050_63_Area.class ;
                break;
            case "400062":
                callingclass=C_4000_62_Projects.class ;
                break;
            case "400063":
                callingclass=C_4000_63_Projects.class ;
                break;
            // Reached for any id not listed above, including an empty string.
            default:
                callingclass=C_9999_55_Default_Page.class;
                break;
        }

     // Callers get the raw Class and must instantiate it themselves, and a non-null id never gets
     // null back.
     return callingclass;
    }
}
