package com.torbedor.iReader.DB;

public class DBAdapter {
}
