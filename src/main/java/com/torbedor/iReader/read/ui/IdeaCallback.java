package com.torbedor.iReader.read.ui;

/** Handed to IdeaNoteManager.requestIdeas with the chapter whose ideas are asked for. */
public interface IdeaCallback {
}
