/*
 * Drives a pet store service through annotated path and request interfaces: main opens an HTTP
 * client context on the address in the first argument and builds the path proxies from the root.
 * It then adds three pets, lists the available ones, reads and deletes the first listed pet, and
 * reads it again. Path interfaces name the URL pieces, request accessors name the HTTP calls, and
 * Pet is the JSON data object.
 */
package petstore;

import java.util.List;

import oracle.eclipse.tools.impl.rest.runtime.client.HttpClientContextFactory;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.restapi.Action;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;
import oracle.eclipse.tools.rest.runtime.restapi.Output;
import oracle.eclipse.tools.rest.runtime.restapi.PathObject;
import oracle.eclipse.tools.rest.runtime.restapi.PathObjectFactory;
import oracle.eclipse.tools.rest.runtime.restapi.PathValue;
import oracle.eclipse.tools.rest.runtime.restapi.QueryParameter;
import oracle.eclipse.tools.rest.runtime.restapi.Representation;
import oracle.eclipse.tools.rest.runtime.restapi.RequestAccessor;
import oracle.eclipse.tools.rest.runtime.restapi.RequestException;

/**
 * Example: a pet store client through annotated interfaces. The argument is the address of the pet store; "bash
 * example/run.sh" runs it against the stand-in service.
 */
public class PetStoreExample {

	@PathValue("/")
	public interface PetStore extends PathObject {
		Pets getPets();
	}

	@PathValue("pets")
	public interface Pets extends PathObject {
		PetsRequests request();

		PetPath getPet(long petId);
	}

	/**
	 * The "{petId}" piece takes the petId argument of getPet, so getPet(7) addresses pets/7.
	 */
	@PathValue(value = "{petId}", parameters = "petId")
	public interface PetPath extends PathObject {
		PetRequests request();
	}

	@RequestAccessor
	public interface PetsRequests {
		/**
		 * The status is sent as a query parameter, so list("available") asks for
		 * pets?status=available; multiple = true lets a JSON array become several Pets.
		 */
		@Action(HTTPMethod.GET)
		@Output(representations = @Representation(type = Pet.class, multiple = true))
		List<Pet> list(@QueryParameter(name = "status") String status) throws RequestException;

		@Action(HTTPMethod.POST)
		ResponseObject add(Pet pet) throws RequestException;
	}

	@RequestAccessor
	public interface PetRequests {
		@Action(HTTPMethod.GET)
		Pet get() throws RequestException;

		@Action(HTTPMethod.DELETE)
		ResponseObject delete() throws RequestException;
	}

	public interface Pet extends ObjectType {
		long getId();

		void setId(long id);

		String getName();

		/**
		 * These setters return Pet so the calls chain as in main, while setId returns nothing.
		 */
		Pet setName(String name);

		String getStatus();

		Pet setStatus(String status);

		default String describe() {
			// describe is a default method, so it is not an attribute; an unset id prints as 0.
			return String.format("#%d %s (%s)", getId(), getName(), getStatus());
		}
	}

	public static void main(String[] args) throws Exception {
		try(ClientContext context = new HttpClientContextFactory().create(args[0])) {
			Pets pets = PathObjectFactory.DEFAULT.create(PetStore.class, context).getPets();

			for(String[] pet : new String[][] { { "Rex", "available" }, { "Tom", "sold" }, { "Kitty", "available" } }) {
				ResponseObject added = pets.request().add(context.createObjectType(Pet.class).setName(pet[0]).setStatus(pet[1]));
				System.out.println("Added " + pet[0] + ": " + added.getStatusCode() + " " + added.getStatusReason() + ", at " + added.getLocation());
			}

			List<Pet> available = pets.request().list("available");
			System.out.println("Listed the available pets:");
			for(Pet pet : available) {
				System.out.println("  " + pet.describe());
			}

			// Throws if no pet came back as available.
			PetPath first = pets.getPet(available.get(0).getId());
			System.out.println("Read: " + first.request().get().describe());
			System.out.println("Deleted it: " + first.request().delete().getStatusCode());

			// This read fails because the HTTP context throws RequestException for any status of
			// 400 or above.
			try {
				first.request().get();
			} catch(RequestException ex) {
				System.out.println("Read it again: " + ex.getMessage());
			}
		}
	}

}
