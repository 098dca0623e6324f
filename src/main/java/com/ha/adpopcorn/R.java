package com.ha.adpopcorn;

public final class R
{
    private R() {}// private
}
