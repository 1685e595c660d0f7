package com.torbedor.iReader.account;

public class Account {
}
