/*
 * Reports whether multiple users and per-user accounts are active, and where their bases are.
 */
package qline.email;

public interface EMailSenderApplicationConfig {
	
	public boolean multiUsersActive();
	public boolean multiUserAccountsActive();
	
	public String getUsersBase();
	public String getUserAccountsBase();
	

}
