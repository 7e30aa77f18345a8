// Stand-in for a Facebook login result (the service cannot be reached here; nobody logs in, so none is ever made).
package com.facebook.login;

public class LoginResult {
}
