/*
 * Gson model of recommended donor organizations: the donor_organization array becomes a list of
 * DonorOrganization, each holding a code and a name.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendedDonorOrganizationRes {

    @SerializedName("donor_organization")
    private List<DonorOrganization> donorOrganization;

    public List<DonorOrganization> getDonorOrganization() {
        return donorOrganization;
    }

    public static class DonorOrganization {
        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private String name;
    }
}
