// Stand-in for the server's type bindings: the lookup service's registrations.
package com.vmware.vim.binding.lookup;

/**
 * Declares no methods here, unlike the real lookup registration binding, which has list and get
 * calls.
 */
public interface ServiceRegistration {

   public static class EndpointType {
      public String type;

      public void setType(String type) {
         this.type = type;
      }
   }

   public static class Filter {
      public EndpointType endpointType;

      public void setEndpointType(EndpointType endpointType) {
         this.endpointType = endpointType;
      }
   }

   public static class ServiceType {
      public String product;

      public String getProduct() {
         return product;
      }
   }

   public static class Endpoint {
      public EndpointType endpointType;
   }

   public static class Info {
      public ServiceType serviceType;
      public Endpoint[] serviceEndpoints;

      public ServiceType getServiceType() {
         return serviceType;
      }
   }
}
