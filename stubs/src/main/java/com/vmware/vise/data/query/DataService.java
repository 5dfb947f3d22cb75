// Stand-in for the platform's API: the data service answering property queries.
package com.vmware.vise.data.query;

public interface DataService {
   ResultSet getData(QuerySpec query);
}
