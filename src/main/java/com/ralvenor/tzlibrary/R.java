package com.ralvenor.tzlibrary;

final public class R {

    private R(){}
}
