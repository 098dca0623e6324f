package com.ha.appang;

public final class R
{
    private R() {}// private
}
