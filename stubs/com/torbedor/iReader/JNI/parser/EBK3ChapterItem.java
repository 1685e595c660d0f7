// Stand-in for the native layout/render engine: a catalog entry of a serialized book.
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {
}
