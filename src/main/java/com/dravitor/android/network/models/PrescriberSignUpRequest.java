/*
 * Turns fourteen flat sign-up strings into a nested object: an ApiPrescriber holding the personal
 * and credential fields, and a Clinic inside it that holds the clinic name and an Address built
 * from the five clinic address parts. The constructor does all of the nesting at once, so callers
 * pass only strings; setApiPrescriber can later swap in a whole different ApiPrescriber.
 */
package com.dravitor.android.network.models;

public class PrescriberSignUpRequest {

	private ApiPrescriber apiPrescriber;

	public PrescriberSignUpRequest(
			String email,
			String password,
			String firstName,
			String lastName,
			String phone,
			String fax,
			String npi,
			String dea,
			String clinicName,
			String clinicStreet,
			String clinicStreet2,
			String clinicCity,
			String clinicState,
			String clinicZip
	) {
		// The first eight arguments are all strings, so their order must match ApiPrescriber's
		// parameter list exactly, as a swap would still compile; the clinic address parts go to
		// Address in street, street2, city, state, zip order.
		apiPrescriber = new ApiPrescriber(
				email,
				password,
				firstName,
				lastName,
				phone,
				fax,
				npi,
				dea,
				new Clinic(
						clinicName,
						new Address(
								clinicStreet,
								clinicStreet2,
								clinicCity,
								clinicState,
								clinicZip
						)
				)
		);
	}

	public ApiPrescriber getApiPrescriber() {
		return apiPrescriber;
	}

	public void setApiPrescriber(ApiPrescriber apiPrescriber) {
		this.apiPrescriber = apiPrescriber;
	}

	/**
	 * Static nested type with public fields, so its values can be read or changed directly without
	 * accessors.
	 */
	public static class ApiPrescriber {
		public String email;
		public String password;
		public String firstName;
		public String lastName;
		public String phone;
		public String fax;
		public String npi;
		public String dea;
		/**
		 * Holds the Clinic built in the outer constructor, which carries the clinic name and its
		 * Address.
		 */
		public Clinic clinicAttributes;

		public ApiPrescriber(String email,
		                     String password,
		                     String firstName,
		                     String lastName,
		                     String phone,
		                     String fax,
		                     String npi,
		                     String dea,
		                     Clinic clinicAttributes) {
			this.email = email;
			this.password = password;
			this.firstName = firstName;
			this.lastName = lastName;
			this.phone = phone;
			this.fax = fax;
			this.npi = npi;
			this.dea = dea;
			this.clinicAttributes = clinicAttributes;
		}

	}
}
