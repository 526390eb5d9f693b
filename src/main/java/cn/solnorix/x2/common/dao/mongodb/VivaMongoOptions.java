/*
 * Mongo driver options extended with username and password properties carried alongside the
 * connection settings.
 */
package cn.solnorix.x2.common.dao.mongodb;

import com.mongodb.MongoOptions;

/**
 * 带认证信息的 MongoOptions，用户名为空时不认证
 */
public class VivaMongoOptions extends MongoOptions {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
