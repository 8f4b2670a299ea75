package com.raldetor.jsv.Constant;

import java.util.Arrays;
import java.util.List;

/**
 * Reply keys of the facility services, in the order BackgroundTaskRunner reads them.
 */
public class ConstantVarriable {

    /**
     * Keys of one facility type: FacilityModel's id, cnt, name and facility_image.
     */
    public static List<String> getStringFicilityList() {
        return Arrays.asList("id", "cnt", "name", "facility_image");
    }

    /**
     * The 40 keys of one facility detail; from index 3 on they follow DispFacility's label order,
     * with other_city and other_state (9, 10) as the fallbacks of city and state.
     */
    public static List<String> getStringFicilityDetail() {
        return Arrays.asList("id", "name_of_facility", "img_facility", "add1", "add2", "taluka", "district", "city",
                "state", "other_city", "other_state", "zip_code", "country", "website", "email", "office_landline",
                "name_of_institution", "president_fname", "president_lname", "president_mob", "president_landline",
                "secretary_fname", "secretary_lname", "secretary_mob", "vihar_Tleader_fname", "vihar_Tleader_lname",
                "vihar_Tleader_mob", "mahila_president_name", "secretary_landline", "mahila_president_mob",
                "mahila_secretary_name", "mahila_secretary_mob", "yuvak_president_name", "yuvak_president_mob",
                "yuvak_secretary_name", "yuvak_secretary_mob", "fcp_fname", "fcp_lname", "fcp_mob", "fcp_landline");
    }
}
