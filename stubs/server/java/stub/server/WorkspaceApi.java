// Stand-in backend (stubs/server): the endpoints of the expert workspace (com.alvatra.open): radio, bookings, consults, income.
package stub.server;

import static stub.server.Api.*;

class WorkspaceApi
{
	static final String[][] ROUTES = {};

	final Api api;

	WorkspaceApi(Api api)
	{
		this.api = api;
	}
}
