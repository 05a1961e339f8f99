package com.veltaren.android.util;

import android.webkit.WebViewClient;

/** Keeps the pages that a WebView's links open inside that WebView. */
public class GenericWebViewClient extends WebViewClient {
}
