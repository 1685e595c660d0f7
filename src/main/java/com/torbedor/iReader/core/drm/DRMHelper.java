package com.torbedor.iReader.core.drm;

public class DRMHelper {
}
