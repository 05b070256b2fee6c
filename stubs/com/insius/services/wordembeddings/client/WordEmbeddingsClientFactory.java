// Stand-in for the client factory of the maker's word-embeddings service.
package com.insius.services.wordembeddings.client;

import general.Settings;

import java.net.URI;

/**
 * Builds a client for a service. The service is the first segment of the base URL's path (e.g.
 * embeddings-service, hashembeddings-service); the host is never called: the client reads the word-vector
 * file that the settings name for that service, in section [embeddings] under the service's name
 * (words: default stubs/data/sample-word-vectors.txt).
 */
public class WordEmbeddingsClientFactory {
	public static WordEmbeddingsClient buildClient(String baseUrl) {
		String path = URI.create(baseUrl).getPath();
		String service = path.replaceAll("^/+", "").split("/")[0];
		String file = Settings.get("embeddings", service, service.equals("embeddings-service") ? "stubs/data/sample-word-vectors.txt" : null);
		return new WordEmbeddingsClient(file);
	}
}
