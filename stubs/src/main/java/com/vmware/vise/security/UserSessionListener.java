// Stand-in for the platform's API: told when a user session starts and ends.
package com.vmware.vise.security;

import java.util.Locale;

import javax.servlet.http.HttpSessionEvent;

public interface UserSessionListener {

   void sessionStarted(HttpSessionEvent httpSessionEvent, Locale locale) throws Exception;

   void sessionEnded(HttpSessionEvent httpSessionEvent) throws Exception;
}
