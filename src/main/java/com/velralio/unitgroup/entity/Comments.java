/*
 * Read-only review record: reviewer name and photo, time, text, a reply, a float rating and a list
 * of PhotoUrl pictures, the item type CommentsGVAdapter renders in its grid.
 */
package com.velralio.unitgroup.entity;

import java.util.List;

public class Comments {

	private String userphoto;
	private String username;
	private String commenttime;
	private String commentcontent;
	private String commentreply;
	private float commentrank;
	private List<PhotoUrl> commentpic;

	public String getUserphoto() {
		return userphoto;
	}

	public String getUsername() {
		return username;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public String getCommentreply() {
		return commentreply;
	}

	public float getCommentrank() {
		return commentrank;
	}

	public List<PhotoUrl> getCommentpic() {
		return commentpic;
	}

}
