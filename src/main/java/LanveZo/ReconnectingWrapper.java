/*
 * Wraps a parent context and forwards its metadata lookups, query execution and transaction calls
 * to it. Retrying is switched on only when the connection given to the constructor implements
 * RecoveryStrategy; otherwise each call goes straight through and any exception reaches the caller
 * unchanged. With a strategy, the first exception is handed to shouldRecover along with the
 * delegate, and only a positive answer leads to resetting the delegate and repeating the call,
 * once. The exception from a repeated call is not checked again and propagates. The delegate is
 * the single piece of state shared by all methods, so a reset done for one call is what every
 * later call through the wrapper sees.
 */
package LanveZo;

/**
 * Delegates to a parent context. When the connection supports recovery,
 * a failed call is retried once after the delegate has been closed and
 * opened again.
 */
public class ReconnectingWrapper implements MetaDataContext, ParentContext
{
   /**
    * The retrying methods call this without a null check; only getDialect, close, cancel and
    * the MetaDataContext lookups tolerate a null delegate.
    */
   private ParentContext delegate;
   
   /**
    * Assigned only in the constructor and never changed afterwards; null means no method ever
    * retries.
    */
   private RecoveryStrategy recovery;
   
   /**
    * The connection is used only for its runtime type and is not kept. A null conn fails the
    * instanceof test, so it also leaves recovery switched off.
    */
   public ReconnectingWrapper(ConnectionBase conn, ParentContext delegate)
   {
      this.delegate = delegate;
      
      if(conn instanceof RecoveryStrategy) {
         this.recovery = (RecoveryStrategy)conn;
      }
   }

   /**
    * Returns null instead of failing when no delegate was supplied.
    */
   @Override
   public SqlDialect getDialect() {
      if(delegate != null) {
         return delegate.getDialect();
      }
      
      return null;
   }

   /**
    * Returns the wrapped delegate itself, so calls made on the result go to it directly and do not
    * pass through the retry logic here.
    */
   @Override
   public ParentContext getParentContext()
      throws Exception
   {
      return delegate;
   }

   @Override
   public int getTransactionIsolation()
      throws Exception
   {
      // If shouldRecover declines, the original exception is rethrown as it was caught. If the
      // repeated call also fails, its exception propagates with no further recovery check, so a
      // call is tried at most twice.
      if(recovery != null) {
         try {
            return delegate.getTransactionIsolation();
         }catch(Exception e) {
            // The decision is made from both the exception and the delegate. The same close,
            // open and retry pattern repeats in the forwarding methods below, with the same
            // arguments passed again.
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getTransactionIsolation();
            }
            
            throw e;
         }
      }
      
      // Without a strategy there is no try block, so failures reach the caller as thrown by the
      // delegate.
      return delegate.getTransactionIsolation();
   }

   @Override
   public boolean isAutoCommit()
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.isAutoCommit(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.isAutoCommit();
            }
            
            throw e;
         }
      }
      
      return delegate.isAutoCommit();
   }

   /**
    * Follows the same pattern: on a recovered failure the result comes entirely from the second
    * call on the reopened delegate.
    */
   @Override
   public DatabaseInfo[] getDatabases()
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getDatabases(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getDatabases();
            }
            
            throw e;
         }
      }
      
      return delegate.getDatabases();  
   }

   /**
    * The catalog argument is passed unchanged to both the first call and the repeated call.
    */
   @Override
   public SchemaInfo[] getSchemas(String catalog)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getSchemas(catalog); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getSchemas(catalog);
            }
            
            throw e;
         }
      }
      
      return delegate.getSchemas(catalog);
   }

   /**
    * All three filter arguments are passed unchanged to both attempts; the same holds for the
    * views, columns, indexes, procedures and procedure columns lookups below.
    */
   @Override
   public TableInfo[] getTables(String catalog, String schema, String name)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getTables(catalog, schema, name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getTables(catalog, schema, name);
            }
            
            throw e;
         }
      }
      
      return delegate.getTables(catalog, schema, name);
   }

   @Override
   public TableInfo[] getViews(String catalog,String schema,String name)
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getViews(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getViews(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getViews(catalog,schema,name);
   }
   
   @Override
   public ColumnMetadata[] getColumns(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getColumns(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getColumns(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getColumns(catalog,schema,name);
   }

   @Override
   public IndexInfo[] getIndexInfo(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getIndexInfo(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getIndexInfo(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getIndexInfo(catalog,schema,name);
   }

   @Override
   public ProcedureInfo[] getProcedures(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getProcedures(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getProcedures(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getProcedures(catalog,schema,name);
   }

   @Override
   public ProcedureColumnInfo[] getProcedureColumns(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getProcedureColumns(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.getProcedureColumns(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getProcedureColumns(catalog,schema,name);
   }

   /**
    * When recovery applies, the same request object is given to the delegate a second time after
    * it has been closed and opened.
    */
   @Override
   public QueryOutcome executeDml(QueryRequest request)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.executeDml(request); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.executeDml(request);
            }
            
            throw e;
         }
      }
      
      return delegate.executeDml(request);
   }

   /**
    * The parameter list and the options value are forwarded untouched on both attempts, so the
    * retry runs with exactly the inputs of the first call.
    */
   @Override
   public QueryOutcome execute(QueryRequest request,
                                        ParameterList list, int options)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.execute(request, list, options); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               return delegate.execute(request, list, options);
            }
            
            throw e;
         }
      }
      
      return delegate.execute(request, list, options);
   }

   @Override
   public void testConnection()
      throws Exception
   {
      // Unlike the other methods, recovery here skips the open step: the delegate is closed and
      // testConnection itself is called again.
      if(recovery != null) {
         // For the void methods the rule differs in shape but not in effect. An exception is
         // rethrown only when shouldRecover declines. When the repeated call succeeds, the method
         // returns normally and the first exception is not reported.
         try {
            delegate.testConnection(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.testConnection();
            }
            else {
               throw e;
            }
         }
      }
      else {
         // With no strategy configured, a failing test propagates directly.
         delegate.testConnection();
      }
   }

   @Override
   public void open()
      throws Exception
   {
      if(recovery != null) {
         try {
            delegate.open();
         }catch(Exception e) {
            // The open after close is both the recovery step and the repeated call, so open
            // runs at most twice.
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
            }
            else {
               throw e;
            }
         }
      }
      else {
         // Without a strategy a single open attempt is made.
         delegate.open();
      }
   }

   @Override
   public void close()
      throws Exception
   {
      // Close and cancel never retry, even with recovery configured, so a failure here always
      // reaches the caller.
      if(delegate != null) {
         delegate.close();
      }
   }

   @Override
   public void cancel() 
         throws Exception 
   {
      // As with close, a missing delegate turns this into a no-op rather than an error.
      if(delegate != null) {
         delegate.cancel();
      }
   }

   @Override
   public void setAutoCommit(boolean commit) 
      throws Exception 
   {
      // The requested mode is applied again after the delegate has been closed and opened.
      if(recovery != null) {
         try {
            delegate.setAutoCommit(commit);
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               delegate.setAutoCommit(commit);
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.setAutoCommit(commit);
      }
   }
   
   /**
    * After recovery the transaction is begun on the reopened delegate. An exception from that
    * second attempt propagates.
    */
   @Override
   public void beginTransaction() 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.beginTransaction();
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               delegate.beginTransaction();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.beginTransaction();
      }
   }
   
   /**
    * Same rethrow-or-retry rule as beginTransaction; a recovered commit is issued on the reopened
    * delegate.
    */
   @Override
   public void commit() 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.commit();
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               delegate.commit();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.commit();
      }
   }
   
   /**
    * A recovered rollback is likewise issued only after the delegate has been closed and opened.
    */
   @Override
   public void rollback() 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.rollback();
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               delegate.rollback();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.rollback();
      }
   }

   /**
    * The requested level is applied again on the reopened delegate, in the same way setAutoCommit
    * applies the commit mode.
    */
   @Override
   public void setTransactionIsolation(int level) 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.setTransactionIsolation(level);
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.open();
               delegate.setTransactionIsolation(level);
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.setTransactionIsolation(level);
      }
   }
   
   /**
    * Does nothing and never reaches the delegate, whether or not a strategy is configured.
    */
   @Override
   public void reset() throws Exception {;}

   /**
    * The cursor and statement lookups and getKeys never retry. They return null both when the
    * delegate is null and when it does not implement MetaDataContext.
    */
   @Override
   public QueryOutcome findCursor(String name)
      throws Exception
   {
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).findCursor(name);
      }
      
      return null;
   }

   @Override
   public QueryOutcome findStatement(String name)
      throws Exception
   {
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).findStatement(name);
      }
      
      return null;
   }

   /**
    * The options value is passed through unchanged. Null is returned under the same conditions as
    * findCursor.
    */
   @Override
   public ForeignKeyInfo[] getKeys(String catalog, String schema, 
                                         String table, int options) 
      throws Exception
   {
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).getKeys(catalog, schema, 
                                                           table, options);
      }
      
      return null;
   }
}
