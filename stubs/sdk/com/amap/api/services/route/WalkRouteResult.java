// Stand-in for the AMap search SDK's WalkRouteResult: the stand-in plans no walk routes, so none is ever made.
package com.amap.api.services.route;

public class WalkRouteResult {
}
