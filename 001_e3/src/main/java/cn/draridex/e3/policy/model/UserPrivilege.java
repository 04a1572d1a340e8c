/*
 * Serializable pair of a user id and a privilege id, both Integer and null until set.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

public class UserPrivilege implements Serializable {


	private static final long serialVersionUID = 1L;
	    /**
	     * Holds the user id as an Integer, while IE3PolicyDao passes user ids as Strings.
	     */
	    private Integer UserId;
	    
	    private Integer priId;

		public Integer getUserId() {
			return UserId;
		}

		public void setUserId(Integer userId) {
			UserId = userId;
		}

		public Integer getPriId() {
			return priId;
		}

		public void setPriId(Integer priId) {
			this.priId = priId;
		}
	    
	    
}
