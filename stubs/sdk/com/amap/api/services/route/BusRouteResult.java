// Stand-in for the AMap search SDK's BusRouteResult: the stand-in plans no bus routes, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult {
}
