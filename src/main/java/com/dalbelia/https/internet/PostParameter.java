package com.dalbelia.https.internet;

/**
 * One text part of a multipart request made by HttpClient.multPartURL.
 */
public class PostParameter
{
	String name;
	String value;

	public PostParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
