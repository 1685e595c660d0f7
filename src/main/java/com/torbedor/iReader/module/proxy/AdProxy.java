package com.torbedor.iReader.module.proxy;

public interface AdProxy {
}
