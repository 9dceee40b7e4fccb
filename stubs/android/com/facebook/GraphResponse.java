// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook;

/** Stand-in for the Facebook Graph API's response. */
public class GraphResponse {
}
