// Stand-in backend (stubs/server): the endpoints of events (trees): lists, details, comments, nearby.
package stub.server;

import static stub.server.Api.*;

class EventsApi
{
	static final String[][] ROUTES = {};

	final Api api;

	EventsApi(Api api)
	{
		this.api = api;
	}
}
