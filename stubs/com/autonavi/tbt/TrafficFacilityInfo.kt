// Stand-in for AMap navigation (com.autonavi.tbt): a traffic facility on the way (none here).
package com.autonavi.tbt

class TrafficFacilityInfo
