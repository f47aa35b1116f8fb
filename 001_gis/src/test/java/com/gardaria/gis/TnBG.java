package com.gardaria.gis;

/** Test-only marker: the tests run behind the evaluation check of LxGisData. */
final class TnBG {
}
