// Stand-in for the Baidu map SDK's MapPoi: a tapped place of interest; no places are drawn here, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
