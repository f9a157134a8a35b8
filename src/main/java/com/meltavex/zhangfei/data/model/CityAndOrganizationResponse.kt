/*
 * Answer of getOrganization: the city areas and organizations to pick from. Names default to empty
 * text when the key is absent, so they are never null then, while the ids stay nullable.
 */
package com.meltavex.zhangfei.data.model

class CityAndOrganizationResponse : BaseResponse<CityAndOrganizationResponse.CityAndOrganizationInfo>() {

    class CityAndOrganizationInfo {
        var areas: List<City>? = null
        var organizations: List<Organization>? = null
    }

    class City {
        var areaId: String? = null
        var areaName: String = ""
    }

    class Organization {
        var organizationId: String? = null
        var organizationName: String = ""
    }
}
