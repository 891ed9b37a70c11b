package LanveZo;

/**
 * Delegates to a parent context. When the connection supports recovery,
 * a failed call is retried once after the delegate has been closed and
 * committed again.
 */
public class ReconnectingWrapper implements MetaDataContext, ParentContext
{
   /**
    * The retrying methods call this without a null check; only getConnection, close, release and
    * the MetaDataContext lookups tolerate a null delegate.
    */
   private ParentContext delegate;
   
   /**
    * Stays null when the connection does not implement RecoveryStrategy; every method then
    * forwards directly and lets exceptions propagate unchanged.
    */
   private RecoveryStrategy recovery;
   
   /**
    * The connection is used only to detect recovery support; it is not stored.
    */
   public ReconnectingWrapper(ConnectionBase conn, ParentContext delegate)
   {
      this.delegate = delegate;
      
      if(conn instanceof RecoveryStrategy) {
         this.recovery = (RecoveryStrategy)conn;
      }
   }

   @Override
   public SqlDialect getConnection() {
      // Returns null rather than throwing when there is no delegate.
      if(delegate != null) {
         return delegate.getConnection();
      }
      
      return null;
   }

   @Override
   public ParentContext getDelegate()
      throws Exception
   {
      return delegate;
   }

   @Override
   public int fetchCount()
      throws Exception
   {
      // Only one retry happens. An exception from the second call is not caught and replaces the
      // first one. When shouldRecover declines, the original exception is rethrown.
      if(recovery != null) {
         try {
            return delegate.fetchCount();
         }catch(Exception e) {
            // The decision is made from both the exception and the delegate. The same close,
            // commit and retry pattern repeats in the forwarding methods below, with the same
            // arguments passed again.
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.fetchCount();
            }
            
            throw e;
         }
      }
      
      return delegate.fetchCount();
   }

   @Override
   public boolean next()
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.next(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.next();
            }
            
            throw e;
         }
      }
      
      return delegate.next();
   }

   @Override
   public DatabaseInfo[] getColumns()
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getColumns(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getColumns();
            }
            
            throw e;
         }
      }
      
      return delegate.getColumns();  
   }

   @Override
   public SchemaInfo[] getIndexes(String table)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getIndexes(table); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getIndexes(table);
            }
            
            throw e;
         }
      }
      
      return delegate.getIndexes(table);
   }

   @Override
   public TableInfo[] getTables(String schema, String table, String type)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getTables(schema, table, type); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getTables(schema, table, type);
            }
            
            throw e;
         }
      }
      
      return delegate.getTables(schema, table, type);
   }

   @Override
   public TableInfo[] getProcedures(String catalog,String schema,String proc)
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getProcedures(catalog,schema,proc); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getProcedures(catalog,schema,proc);
            }
            
            throw e;
         }
      }
      
      return delegate.getProcedures(catalog,schema,proc);
   }
   
   @Override
   public ColumnMetadata[] getIndexInfo(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getIndexInfo(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getIndexInfo(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getIndexInfo(catalog,schema,name);
   }

   @Override
   public IndexInfo[] getTypeInfo(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getTypeInfo(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getTypeInfo(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getTypeInfo(catalog,schema,name);
   }

   @Override
   public ProcedureInfo[] getSuperTables(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getSuperTables(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getSuperTables(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getSuperTables(catalog,schema,name);
   }

   @Override
   public ProcedureColumnInfo[] getFunctions(String catalog,String schema,String name) 
         throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.getFunctions(catalog,schema,name); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.getFunctions(catalog,schema,name);
            }
            
            throw e;
         }
      }
      
      return delegate.getFunctions(catalog,schema,name);
   }

   @Override
   public QueryOutcome query(QueryRequest request)
      throws Exception
   {
      if(recovery != null) {
         try {
            // The same request object is handed to the retry.
            return delegate.query(request); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.query(request);
            }
            
            throw e;
         }
      }
      
      return delegate.query(request);
   }

   @Override
   public QueryOutcome queryWithOptions(QueryRequest request,
                                        ParameterList list, int options)
      throws Exception
   {
      if(recovery != null) {
         try {
            return delegate.queryWithOptions(request, list, options); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               return delegate.queryWithOptions(request, list, options);
            }
            
            throw e;
         }
      }
      
      return delegate.queryWithOptions(request, list, options);
   }

   @Override
   public void prepare()
      throws Exception
   {
      // Unlike the other methods, recovery here skips the commit step: the delegate is closed and
      // prepare itself is called again.
      if(recovery != null) {
         try {
            delegate.prepare(); 
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.prepare();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.prepare();
      }
   }

   @Override
   public void commit()
      throws Exception
   {
      if(recovery != null) {
         try {
            delegate.commit();
         }catch(Exception e) {
            // The commit after close is both the recovery step and the repeated call, so commit
            // runs at most twice.
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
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

   @Override
   public void close()
      throws Exception
   {
      // Close and release never retry, even with recovery configured, so a failure here always
      // reaches the caller.
      if(delegate != null) {
         delegate.close();
      }
   }

   @Override
   public void release() 
         throws Exception 
   {
      if(delegate != null) {
         delegate.release();
      }
   }

   @Override
   public void setAutoCommit(boolean commit) 
      throws Exception 
   {
      // The requested mode is applied again after the delegate has been closed and committed.
      if(recovery != null) {
         try {
            delegate.setAutoCommit(commit);
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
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
               delegate.commit();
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
   
   @Override
   public void flush() 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.flush();
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               delegate.flush();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.flush();
      }
   }
   
   @Override
   public void reset() 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.reset();
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               delegate.reset();
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.reset();
      }
   }

   @Override
   public void setFetchSize(int size) 
      throws Exception 
   {
      if(recovery != null) {
         try {
            delegate.setFetchSize(size);
         }catch(Exception e) {
            if(recovery.shouldRecover(e, delegate)) {
               delegate.close();
               delegate.commit();
               delegate.setFetchSize(size);
            }
            else {
               throw e;
            }
         }
      }
      else {
         delegate.setFetchSize(size);
      }
   }
   
   @Override
   public void noop() throws Exception {;}

   @Override
   public QueryOutcome openNamed(String name)
      throws Exception
   {
      // These three calls bypass recovery. They return null when the delegate is null or not a
      // MetaDataContext, so callers must handle a null result.
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).openNamed(name);
      }
      
      return null;
   }

   @Override
   public QueryOutcome openCursor(String name)
      throws Exception
   {
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).openCursor(name);
      }
      
      return null;
   }

   @Override
   public ForeignKeyInfo[] getStatistics(String catalog, String schema, 
                                         String table, int options) 
      throws Exception
   {
      if(delegate instanceof MetaDataContext) {
         return ((MetaDataContext) delegate).getStatistics(catalog, schema, 
                                                           table, options);
      }
      
      return null;
   }
}
