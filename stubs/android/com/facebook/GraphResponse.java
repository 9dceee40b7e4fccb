package com.facebook;

/** Stand-in for the Facebook Graph API's response. */
public class GraphResponse {
}
