// Stand-in for the server's type bindings: the server's performance statistics manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface PerformanceManager {

   CounterInfo[] getPerfCounter();

   EntityMetricBase[] queryStats(QuerySpec[] querySpec);

   public static class ElementDescription {
      public String key;

      public String getKey() {
         return key;
      }
   }

   public static class CounterInfo {
      public int key;
      public ElementDescription nameInfo;

      public int getKey() {
         return key;
      }

      public ElementDescription getNameInfo() {
         return nameInfo;
      }
   }

   public static class MetricId {
      public int counterId;
      public String instance;

      /**
       * Private here, while the library's data objects offer a public no-argument constructor.
       */
      private MetricId() {
      }

      public MetricId(int counterId, String instance) {
         this.counterId = counterId;
         this.instance = instance;
      }

      public String getInstance() {
         return instance;
      }
   }

   public static class QuerySpec {
      public ManagedObjectReference entity;
      public Integer intervalId;
      public MetricId[] metricId;

      public void setEntity(ManagedObjectReference entity) {
         this.entity = entity;
      }

      public void setIntervalId(Integer intervalId) {
         this.intervalId = intervalId;
      }

      public void setMetricId(MetricId[] metricId) {
         this.metricId = metricId;
      }
   }

   /**
    * Empty in this stub; the library's version also carries the entity the sampled values belong
    * to.
    */
   public static class EntityMetricBase {
   }

   public static class EntityMetric extends EntityMetricBase {
      public MetricSeries[] value;

      public MetricSeries[] getValue() {
         return value;
      }
   }

   public static class MetricSeries {
      public MetricId id;

      public MetricId getId() {
         return id;
      }
   }

   public static class IntSeries extends MetricSeries {
      public long[] value;
   }
}
