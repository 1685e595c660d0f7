package com.torbedor.iReader.read.ui;

/** Dictionary events of the reader (the reader keeps a field of this type, nothing sets it). */
public interface DictListener {
}
