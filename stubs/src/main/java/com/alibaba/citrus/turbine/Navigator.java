/* Stand-in for the web framework's navigator: remembers where a module asked to redirect. */
package com.alibaba.citrus.turbine;

public class Navigator {

    private String redirectLocation;

    public void redirectToLocation(String location) {
        this.redirectLocation = location;
    }

    public String getRedirectLocation() {
        return redirectLocation;
    }
}
