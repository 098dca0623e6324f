package com.ha.adbrix;

public final class R
{
    private R() {}// private
}
