// Stand-in backend (stubs/server): the endpoints of experts, consultations, circles and posts, books.
package stub.server;

import static stub.server.Api.*;

class ExpertsApi
{
	static final String[][] ROUTES = {};

	final Api api;

	ExpertsApi(Api api)
	{
		this.api = api;
	}
}
