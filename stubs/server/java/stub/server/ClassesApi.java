// Stand-in backend (stubs/server): the endpoints of classes: voice classes, meetings, video classes, questions, gifts.
package stub.server;

import static stub.server.Api.*;

class ClassesApi
{
	static final String[][] ROUTES = {};

	final Api api;

	ClassesApi(Api api)
	{
		this.api = api;
	}
}
