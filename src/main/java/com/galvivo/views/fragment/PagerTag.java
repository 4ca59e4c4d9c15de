package com.galvivo.views.fragment;

/**
 * Names a page of a pager.
 */
public class PagerTag {
}
