package com.cytalia.fstalker.interfaces;

/** Ads are not part of this app: the fragment only checks whether its activity is one. */
public interface AdListener {
}
