// Stand-in for the Facebook SDK's GraphResponse: one answer of the Graph API; its JSON goes to the callback.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
