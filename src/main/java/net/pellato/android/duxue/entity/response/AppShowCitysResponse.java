/*
 * Carries the list of cities under the JSON key citys, reusing the Location type nested in
 * SchoolShowCitiesResponse instead of defining its own.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class AppShowCitysResponse extends InterfaceResponse implements Serializable{

    public Collection<SchoolShowCitiesResponse.Location> getCitys() {
        return citys;
    }

    public void setCitys(Collection<SchoolShowCitiesResponse.Location> citys) {
        this.citys = citys;
    }

    @SerializedName("citys")
    private Collection<SchoolShowCitiesResponse.Location> citys;


}
