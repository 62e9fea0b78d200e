// Stand-in for iFlytek's location SDK (not served): the base of location results.
package com.iflytek.location.result;

public class LocResult {
}
