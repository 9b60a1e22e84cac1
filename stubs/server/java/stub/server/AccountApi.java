// Stand-in backend (stubs/server): the endpoints of account and "mine": users, follows, fans, payments.
package stub.server;

import static stub.server.Api.*;

class AccountApi
{
	static final String[][] ROUTES = {};

	final Api api;

	AccountApi(Api api)
	{
		this.api = api;
	}
}
