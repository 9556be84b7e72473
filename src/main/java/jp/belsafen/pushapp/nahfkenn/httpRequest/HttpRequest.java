/*
 * Single shared instance that sends a form-encoded POST to the set base URL and returns the reply
 * body as a UTF-8 string. Callers set the URL and parameters first, then call getResponse. Those
 * values stay on the shared instance for the next caller.
 */
package jp.belsafen.pushapp.nahfkenn.httpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest
{
	private static HttpRequest instance = new HttpRequest();
	private String baseURL;
	private String param;
	private long contentSize = 0;
	private long currentSize = 0;

	private HttpRequest()
	{
	}

	public static HttpRequest getInstance()
	{
		return instance;
	}

	public void setBaseURL(String URL)
	{
		baseURL = URL;
	}

	public void setParam(String Param)
	{
		param = Param;
	}

	public String getResponse()
	{
		String Ret;

		try {
			HttpPost method = new HttpPost(baseURL);
			DefaultHttpClient client = new DefaultHttpClient();

			// An empty param sends the POST with no body; a null param throws here and, once
			// caught below, makes the result null.
			if (!param.equals("")) {
				StringEntity paramEntity = new StringEntity(param);
				paramEntity.setChunked(false);
				paramEntity.setContentType("application/x-www-form-urlencoded");
				method.setEntity(paramEntity);
			}
			HttpResponse response = client.execute(method);

			Ret = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Each call builds its own client, so it is shut down as soon as the body has been
			// read.
			client.getConnectionManager().shutdown();
		}
		catch(Exception e){
			e.printStackTrace();
			// Any exception, from building the request to reading the body, gives null, which
			// StartFragment checks for.
			Ret = null;
		}
		return Ret;
	}
	public long getLodedPercent()
	{
		// A known size below one byte returns 0, avoiding division by zero; otherwise, for
		// example, 50 of 200 bytes gives 100 * 50 / 200 = 25.
		if(contentSize < 1){
			return 0;
		}else{
			return (int)Math.floor(100 * currentSize / contentSize);
		}
	}
}
