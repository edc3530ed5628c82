/*
 * Holds one account's address, password, display name and two flags, logged-in and secure, as
 * plain mutable fields with a getter and setter each; nothing is checked or derived, so any value,
 * null included, is stored and returned as given.
 */
package ralviria;

public final class Account {
	private String address;
	private String password;
	private String displayName;
	private boolean loggedIn;
	private boolean secure;

	public final String getAddress() {
		return address;
	}

	public final void setAddress(final String address) {
		this.address = address;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public final boolean isLoggedIn() {
		return loggedIn;
	}

	public final void setLoggedIn(final boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public final boolean isSecure() {
		return secure;
	}

	public final void setSecure(final boolean secure) {
		this.secure = secure;
	}



}
