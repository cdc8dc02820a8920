/*
 * Carries the company areas for a school under the all-lower-case JSON key companyareas, as a
 * collection of CompanyArea beans.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.CompanyArea;

public class AppShowSchoolCitiesResponse extends InterfaceResponse implements Serializable{
    @SerializedName("companyareas")
    private Collection<CompanyArea> companyAreas;

    public Collection<CompanyArea> getCompanyAreas() {
        return companyAreas;
    }

    public void setCompanyAreas(Collection<CompanyArea> companyAreas) {
        this.companyAreas = companyAreas;
    }
}
